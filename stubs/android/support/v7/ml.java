// Stand-in for the analytics kit's event-recording kit (called by its short name ml), because the kit
// can't be had here. Started through aep, it carries the recorder mm.
package android.support.v7;

public class ml extends aev {
    final mm recorder = new mm();
}
