// Stand-in for the deep-link kit's metadata annotation (called by its short name ri), because the kit
// can't be had here: the JSONObject field gets the metadata the link was made with.
package android.support.v7;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ri {
}
