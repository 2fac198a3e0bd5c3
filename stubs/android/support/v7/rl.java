// Stand-in for the deep-link kit's route annotation (called by its short name rl), because the kit and
// its link service can't be had here: the route ("route/:routeId") whose links open the activity.
package android.support.v7;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface rl {
    String a();
}
