/*
 * Sets up an OpenGL ES 3 surface whose renderer gets all of its input before rendering starts. The
 * constructor reads three shader sources from raw resources as text and decodes four raw images as
 * bitmaps. It stores each one in a field of the renderer and only then attaches the renderer.
 * getFileString turns a raw resource into one string, and touch input is swallowed.
 */
package com.ralnevex.rtfa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class YdvGL_view extends GLSurfaceView {

	public YdvGL_renderer mRenderer;
	/**
	 * Decode settings shared by all four texture decodes; it stays null until the constructor
	 * fills it.
	 */
	BitmapFactory.Options options = null;

	public YdvGL_view(Context context) {
		super(context);

		// Request an OpenGL ES 3 context
		setEGLContextClientVersion(3);

		mRenderer = new YdvGL_renderer(context);


        // Vertex shader
        mRenderer.strVS_code = getFileString(R.raw.vs);

        // Fragment/Pixel shader
	    mRenderer.strFS_code = getFileString(R.raw.fs);

        // Compute shader
        mRenderer.strComputeShader_code = getFileString(R.raw.cs);

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// With scaling off, each image decodes at its stored pixel size whatever the screen
		// density. inMutable asks for a bitmap whose pixels can be changed later.
		options.inScaled = false;
		options.inSampleSize = 1;
		options.inMutable = true;

		mRenderer.bmapTex01 = BitmapFactory.decodeResource(getResources(), R.raw.tex_01, options);
		// A bitmap with no density is never scaled when drawn.
		mRenderer.bmapTex01.setDensity(Bitmap.DENSITY_NONE);

		mRenderer.bmapTex02 = BitmapFactory.decodeResource(getResources(), R.raw.tex_02, options);
		mRenderer.bmapTex02.setDensity(Bitmap.DENSITY_NONE);

		mRenderer.bmapTex03 = BitmapFactory.decodeResource(getResources(), R.raw.tex_03, options);
		mRenderer.bmapTex03.setDensity(Bitmap.DENSITY_NONE);

		mRenderer.bmapTex04 = BitmapFactory.decodeResource(getResources(), R.raw.tex_04, options);
		mRenderer.bmapTex04.setDensity(Bitmap.DENSITY_NONE);

		// setRenderer starts the rendering thread, so the shader strings and bitmaps above must
		// already be in place when it is called.
		setRenderer(mRenderer);
	}




	/**
	 * Consumes every touch and does nothing with it yet.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		return true;
	}




	// Method for reading text files
	public String getFileString(int fileID)
	{
		InputStream inputStream = getResources().openRawResource(fileID);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

		String line;
		StringBuilder body = new StringBuilder();

		try
		{
			while ((line = bufferedReader.readLine()) != null)
			{
				body.append(line);
				// readLine drops line terminators, so one newline is put back after each line.
				// Without it the lines would run together, and a directive line would merge with
				// the code after it.
				body.append('\n');
			}
			bufferedReader.close();
		}
		catch (IOException e)
		{
			// keep what was read so far
		}

		// On a read error the text read before it is still returned, and that text may be empty.
		return body.toString();
	}

}
