package com.dorrevex.extensions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.adobe.fre.FREContext;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

@SuppressLint("NewApi")
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PreviewCallback, Runnable
{
	private static final String TAG = "FullCameraExtension";
	public static FREContext captureContext = null;
	
	private SurfaceHolder _holder;
	
	// Frame data and its meta information
	private int _frameWidth;
	private int _frameHeight;
	private int _frameDataSize;
	private int _rawFrameDataSize;
	private byte[] _frameData;
	private byte[] _RGBA;
	private byte[] _callbackBuffer;
	private Integer _lastFrameIndex;
	public Integer previewFormat;
	
	// Capture parameters, as requested initially
	private int _widthTarget;
	private int _heightTarget;
	private int _fpsTarget;
	private float _currentFPS;
	
	private Camera _camera;
	private Thread _worker;
	public boolean isNewFrame;
	public boolean isCapturing;
	
	// Permanent counters for an FPS calculation
	private static int frameCounter = 0;
	private static long lastFpsTime = System.currentTimeMillis();
	
	private native static void convert(byte[] data, byte[] dest, int width, int height, int flags);
	private native static void setupConvert(int width, int height);
	private native static void disposeConvert();
	
	static {
		System.loadLibrary("color_convert");
	}
	
	public CameraSurface(Context context)
	{
		super(context);
		
		_holder = getHolder();
		_holder.addCallback(this);
		_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// Initialize current FPS with some reasonable number just to show on the very beginning
		isNewFrame = false;
		isCapturing = false;
		_currentFPS = 20;
	}
	
	public int getFrameWidth()
	{
		return _frameWidth;
	}
	
	public int getFrameHeight()
	{
		return _frameHeight;
	}
	
	public int getLastFrameIndex()
	{
		// Unboxing throws NullPointerException until StartCapture has set the index.
		return _lastFrameIndex;
	}
	
	public float getCurrentFPS()
	{
		// FPS is reported only while the capture is running
		return isCapturing ? _currentFPS : -1.0f;
	}
	
	public void startPreview() {
		if (!isCapturing) {
			// The flag guards against starting or stopping the preview twice.
			_camera.startPreview();
			isCapturing = true;
		}
	}

	public void stopPreview() {
		if (isCapturing) {
			_camera.stopPreview();
			isCapturing = false;
		}
	}
	
	protected void onPreviewStarted(int previewWidth, int previewHeight)
	{
		// RGBA takes 4 bytes per pixel, so 640x480 gives 1,228,800 bytes.
		_frameDataSize = previewWidth * previewHeight * 4;
		// Allocates 4096 bytes past the frame; grabFrame still copies only _frameDataSize bytes.
		_RGBA = new byte[_frameDataSize + 64 * 64];
		setupConvert(previewWidth, previewHeight);
		isCapturing = true;
	}
	
	/**
	 * To be called when the preview is stopped. This method does the minimum of the resources
	 * releasing job
	 */
	protected void onPreviewStopped()
	{
		_RGBA = null;
		isCapturing = false;
	}
	
	/**
	 * Copies the converted RGBA frame into the given buffer
	 */
	public void grabFrame(ByteBuffer bytes)
	{
		// The buffer needs at least _frameDataSize bytes remaining, and _RGBA is null once the
		// preview has stopped.
		bytes.put(_RGBA, 0, _frameDataSize);
	}
	
	/**
	 * Puts the pixel bytes into ByteArray as they come from camera hardware. Can be overridden if
	 * further processing is required before that
	 */
	public void grabRawFrame(ByteBuffer bytes)
	{
		bytes.put(_frameData, 0, _rawFrameDataSize);
	}
	
	/**
	 * Just stores the initially required capture parameters for the future use
	 */
	public void setupCameraSurface(int width, int height, int fps)
	{
		_widthTarget = width;
		_heightTarget = height;
		_fpsTarget = fps;
	}
	
	/**
	 * Opens the camera and starts the frame processing thread, releasing any previously
	 * opened camera first
	 */
	public void createCameraSurface()
	{
		if (_camera != null)
		{
			// Stop the worker loop and release the previous camera
			Thread worker = _worker;
			_worker = null;
			worker.interrupt();

			_camera.stopPreview();
			_camera.setPreviewCallback(null);
			_camera.release();
			_camera = null;
			
			onPreviewStopped();
		}
		
		synchronized(this) {
			// Open default device camera
			_camera = Camera.open();
			// In buffered mode, frames arrive only while a buffer added by addCallbackBuffer is
			// queued.
			_camera.setPreviewCallbackWithBuffer(this);
		}

		// Create worker thread for frame processing
		_worker = new Thread(this);
		_worker.start();
	}
	
	protected void StartCapture()
	{
		// Does nothing unless createCameraSurface has opened the camera first.
		if (_camera == null)
		{
			return;
		}
		
		_frameWidth = _widthTarget;
		_frameHeight = _heightTarget;
		
		Camera.Parameters param = _camera.getParameters();
		
		// Adjust frame size to match requested one or the closest from the device
		List<Camera.Size> frameSizes = param.getSupportedPreviewSizes();
		int minDeltaX = Integer.MAX_VALUE;
		for (Camera.Size sz : frameSizes)
		{
			// Only the height is matched and width is ignored; on a tie the first listed size
			// wins. With a target height of 480, a 640x480 size beats 1280x720.
			if (Math.abs(sz.height - _heightTarget) < minDeltaX)
			{
				_frameWidth = sz.width;
				_frameHeight = sz.height;
				minDeltaX = Math.abs(sz.height - _heightTarget);
			}
		}
		param.setPreviewSize(_frameWidth, _frameHeight);

		List<String> FlashModes = param.getSupportedFlashModes();
		if(( FlashModes != null ) && (FlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)))
		{
			param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}

		List<String> FocusModes = param.getSupportedFocusModes();
		if(FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
		{
			param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
		{
			param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		// Adjust frame rate to match required number, or the closest to it from the camera
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			List<int[]> fpsRanges = param.getSupportedPreviewFpsRange();
			// Ranges are in thousandths of a frame per second, so a target of 30 becomes 30000.
			// Each range scores the sum of squared distances of both ends. [15000,30000] scores
			// 225,000,000, and [30000,30000] scores 0 and wins.
			int expectedFps = _fpsTarget * 1000;
			int minFpsX = 0;
			int maxFpsX = 0;
			minDeltaX = Integer.MAX_VALUE;
			for (int[] fps : fpsRanges)
			{
				int minDelta = fps[0] - expectedFps;
				int maxDelta = fps[1] - expectedFps;
				if (minDelta * minDelta + maxDelta * maxDelta < minDeltaX)
				{
					minFpsX = fps[0];
					maxFpsX = fps[1];
					minDeltaX = minDelta * minDelta + maxDelta * maxDelta;
				}
			}
			param.setPreviewFpsRange(minFpsX, maxFpsX);
		}
		else
		{
			// The older API takes whole frames per second, without the 1000 scaling.
			param.setPreviewFrameRate(_fpsTarget);
		}
		
		param.setPreviewFormat(ImageFormat.NV21);
		_camera.setParameters(param);
		
		previewFormat = param.getPreviewFormat();
		
		// We do depends on NV21 here, which is 12 bits-per-pixel
		_rawFrameDataSize = _frameWidth * _frameHeight;
		// Multiplies before dividing so 12 bits per pixel stays exact: 640x480 gives 307200*12/8 =
		// 460800 bytes.
		_rawFrameDataSize = _rawFrameDataSize * ImageFormat.getBitsPerPixel(previewFormat) / 8;
		_callbackBuffer = new byte[_rawFrameDataSize];
		_frameData = new byte[_rawFrameDataSize];
		_lastFrameIndex = 0;

		// - Allocated a single buffer
		// - Added buffer to the preview callback, so onPreviewFrame receives data to the allocated buffer
		_camera.addCallbackBuffer(_callbackBuffer);
			
		try
		{
			_camera.setPreviewDisplay(_holder);
		}
		catch (IOException e)
		{
			// The failure is only logged, and the preview is still started below.
			Log.e(TAG, "setPreviewDisplay/setPreviewTexture fails: " + e);
		}

		onPreviewStarted(_frameWidth, _frameHeight);
		
		// Runs after onPreviewStarted so _RGBA and the converter exist before the first frame is
		// converted.
		_camera.startPreview();
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// Must copy frame data anyway to allow feeding Camera with the preview buffer
		synchronized(this) {
			// Copies data.length bytes into _frameData, which is sized from _rawFrameDataSize.
			System.arraycopy(data, 0, _frameData, 0, data.length);
			// Wakes the worker waiting in run; it converts while holding the same monitor, so copy
			// and conversion never overlap.
			this.notify();
		}
		
		// Re-insert callback buffer again to feed Camera with a new entry
		_camera.addCallbackBuffer(_callbackBuffer);
	}
	
	/**
	 * Converts the raw frame to RGBA and updates the FPS counter
	 */
	protected void processFrame(byte[] data)
	{
		convert(data, _RGBA, _frameWidth, _frameHeight, 0);
		isNewFrame = true;
		processFPS();
	}
	
	private void processFPS()
	{
		// Static counters are shared by every instance.
		frameCounter++;
		int delay = (int)(System.currentTimeMillis() - lastFpsTime);
		if (delay > 1000)
		{
			// For example, 31 frames over 1033 ms gives about 30.0 fps.
			_currentFPS = ((float)frameCounter / (float)delay) * 1000.0f;
			frameCounter = 0;
			lastFpsTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Releases the allocated capture objects and stops the thread. This method
	 * should be called upon intention to stop the capture, e.g. when the application goes to
	 * background state
	 */
	public void destroyCameraSurface()
	{
		// The interrupt wakes the worker, which ends as it is no longer the surface's worker
		Thread worker = _worker;
		_worker = null;
		if (worker != null)
		{
			worker.interrupt();
		}
		if (_camera != null)
		{
			// Holding the monitor makes the release wait for any copy or conversion in progress.
			synchronized(this) {
				_camera.stopPreview();
				_camera.setPreviewCallback(null);
				_camera.release();
				_camera = null;
			}
		}
		
		onPreviewStopped();
	}

	/**
	 * The worker thread runs in background to handle all colour conversion routines
	 */
	@Override
	public void run()
	{
		while (_worker == Thread.currentThread())
		{
			synchronized(this)
			{
				try
				{
					 // The worker sleeps until onPreviewFrame calls notify, or the interrupt that
					 // stops it.
					 wait();
					 processFrame(_frameData);
				}
				catch (InterruptedException e)
				{
					// Only an interrupt other than the one that stops the worker is reported
					if (_worker == Thread.currentThread())
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * SurfaceCallback implementation: called when the surface format or size changes
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		// not doing anything
		Log.i(TAG, "surfaceChanged");
	}

	/**
	 * SurfaceCallback implementation: called when a surface is created; starts the capture
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.i(TAG, "surfaceCreated");
		StartCapture();
	}

	/**
	 * SurfaceCallback implementation: called when a surface is released
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.i(TAG, "surfaceDestroyed");
		destroyCameraSurface();
	}
}
