// Stand-in for the host map application (not its code): byte buffer holder; only its cursor type is used.
package atak.core;

public class V1 {
    public static class a {
        public a() {
        }
    }
}
