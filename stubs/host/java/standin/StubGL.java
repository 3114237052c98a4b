// Host stand-in for the GPU: one GL20 + GL10 that reports compile/link success, hands out ids and limits, and draws nothing.
package standin;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

public final class StubGL {
    public final GL20 gl20;
    public final javax.microedition.khronos.opengles.GL10 gl10;
    /** Draw calls seen so far. */
    public int draws;

    private int nextId = 1;
    private final Map<String, Integer> locations = new HashMap<>();

    public StubGL() {
        Object proxy = Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[] {GL20.class, javax.microedition.khronos.opengles.GL10.class},
                (self, method, args) -> answer(method.getName(), method.getReturnType(), args));
        gl20 = (GL20) proxy;
        gl10 = (javax.microedition.khronos.opengles.GL10) proxy;
    }

    private Object answer(String name, Class<?> type, Object[] args) {
        switch (name) {
            case "glGetString":
                return ((Integer) args[0]) == GL20.GL_VERSION ? "OpenGL ES 2.0 stand-in" : "stand-in";
            case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer":
            case "glGenFramebuffer": case "glGenRenderbuffer":
                return nextId++;
            case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers":
                fill(args[1], args.length > 2 ? args[2] : null);
                return null;
            case "glGetShaderiv": case "glGetProgramiv": {
                int pname = (Integer) args[1];
                // Compile, link and validate status always read 1, whatever the shader source,
                // where a real GL driver reports 0 for a shader that fails; every other parameter
                // reads 0.
                boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS || pname == GL20.GL_VALIDATE_STATUS;
                put(args[2], ok ? 1 : 0);
                return null;
            }
            case "glGetIntegerv": {
                int pname = (Integer) args[0];
                int value = pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096
                        : pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS || pname == GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS
                        || pname == GL20.GL_MAX_VERTEX_ATTRIBS ? 16 : 0;
                put(args[1], value);
                return null;
            }
            case "glGetUniformLocation": case "glGetAttribLocation":
                // Never gives -1, which GL returns for a name the program lacks; each new program
                // and name pair gets the next index, counting from 0.
                return locations.computeIfAbsent(args[0] + "/" + args[1], k -> locations.size());
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetShaderInfoLog": case "glGetProgramInfoLog":
                return "";
            // Nothing is drawn, unlike GL; the call is only counted.
            case "glDrawArrays": case "glDrawElements":
                draws++;
                return null;
            default:
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                if (type == long.class) return 0L;
                return null;
        }
    }

    private void fill(Object target, Object offset) {
        if (target instanceof IntBuffer) {
            IntBuffer b = (IntBuffer) target;
            for (int i = b.position(); i < b.limit(); i++) b.put(i, nextId++);
        } else if (target instanceof int[]) {
            int[] a = (int[]) target;
            for (int i = offset == null ? 0 : (Integer) offset; i < a.length; i++) a[i] = nextId++;
        }
    }

    private static void put(Object target, int value) {
        if (target instanceof IntBuffer) ((IntBuffer) target).put(((Buffer) target).position(), value);
        else if (target instanceof FloatBuffer) ((FloatBuffer) target).put(((Buffer) target).position(), value);
        else if (target instanceof int[]) ((int[]) target)[0] = value;
    }
}
