// Stand-in for the deep-link kit's route-parameter annotation (called by its short name rm), because the
// kit can't be had here: the field gets the value of the named ":parameter" of the link.
package android.support.v7;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface rm {
    String a();
}
