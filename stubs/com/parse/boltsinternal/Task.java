// Stand-in for the Bolts task the Parse SDK returns: the stand-in does the work before returning, so the task is complete; the app reads nothing from it.
package com.parse.boltsinternal;

public class Task<TResult> {
}
