// Stand-in for the host map application (not its code): a component the map creates and destroys.
package com.galdetix.android.maps;

import android.content.Context;
import android.content.Intent;

public interface ae {
    void onCreate(Context context, Intent intent, MapView view);

    void onDestroy(Context context, MapView view);
}
