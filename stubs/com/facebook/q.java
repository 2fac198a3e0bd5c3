// Stand-in for the Facebook SDK's HTTP method (called by its short name q), because the SDK can't be had
// here. The stand-in answers reads only.
package com.facebook;

public enum q {
    GET
}
