// Stand-in for the analytics kit's kit type (called by its short name aev), because the kit can't be
// had here. aep is started with kits of this type.
package android.support.v7;

public abstract class aev {
}
