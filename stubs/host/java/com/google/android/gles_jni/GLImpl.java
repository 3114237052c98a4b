// Host stand-in: replaces Android's native GL binding, which the JVM cannot load; nothing calls into it.
package com.google.android.gles_jni;

public class GLImpl implements javax.microedition.khronos.opengles.GL {
}
