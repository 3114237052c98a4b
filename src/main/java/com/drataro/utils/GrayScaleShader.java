package com.drataro.utils;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A SpriteBatch shader that draws sprites in shades of grey. It uses the attribute and uniform
 * names of SpriteBatch's default shader, so it can be set with batch.setShader.
 */
public class GrayScaleShader extends ShaderProgram
{
	private static final String VERTEX = ""
			+ "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "\n"
			+ "void main()\n"
			+ "{\n"
			+ "   v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			// SpriteBatch packs the colour into a float that loses the lowest alpha bit.
			+ "   v_color.a = v_color.a * (255.0/254.0);\n"
			+ "   v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "   gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "}\n";
	
	private static final String FRAGMENT = ""
			+ "#ifdef GL_ES\n"
			+ "#define LOWP lowp\n"
			+ "precision mediump float;\n"
			+ "#else\n"
			+ "#define LOWP \n"
			+ "#endif\n"
			+ "varying LOWP vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "\n"
			+ "void main()\n"
			+ "{\n"
			+ "   vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			// Luma weights of ITU-R BT.601.
			+ "   float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
			+ "   gl_FragColor = vec4(grey, grey, grey, c.a);\n"
			+ "}\n";
	
	public GrayScaleShader()
	{
		super(VERTEX, FRAGMENT);
		if (!isCompiled()) throw new IllegalArgumentException("Error compiling gray scale shader: " + getLog());
	}
}
