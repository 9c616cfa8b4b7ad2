// Stand-in for the host map application (not its code): annotation that marks a value that is never null.
package atak.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface aqp {
}
