// Stand-in for the social kit's pending answers (called by its short name adl), because the kit's
// service can't be had here. The code only names the type.
package android.support.v7;

public class adl {
}
