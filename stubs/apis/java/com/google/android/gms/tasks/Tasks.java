// Stand-in for Google Play services' Tasks: makes finished Task objects.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        if (e == null) throw new IllegalArgumentException("exception is null");
        return new Task<T>(null, e);
    }
}
