// Stand-in for the Facebook SDK's result callback under its short name g, because the SDK can't be had
// here: a(result) success, a() cancel, a(i) error.
package com.facebook;

public interface g<RESULT> {
    void a(RESULT result);

    void a();

    void a(i error);
}
