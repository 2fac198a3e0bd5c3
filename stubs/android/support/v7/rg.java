// Stand-in for the deep-link kit's default-route annotation (called by its short name rg), because the
// kit can't be had here: the activity it marks takes links of any route.
package android.support.v7;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface rg {
}
