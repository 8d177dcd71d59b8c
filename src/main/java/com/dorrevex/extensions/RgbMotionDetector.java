package com.dorrevex.extensions;

/**
 * RGB motion detector. <br>
 * <br>
 * Use {@link #detect} to compare two RGBA frames and check for motion.<br>
 */
public class RgbMotionDetector
{
    //////////////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * RGB byte difference tolerated threshold
     */
    private static int _byteThreshold = 5;

    /**
     * Threshold of detected motion to decide if algorithm raises motion or not
     */
    private int _motionLevel;

    /**
     * Stored here and read only through getTimeout.
     */
    private int _timeout;
    
    /**
     * Retrieves timeout.
     *
     * @return timeout
     */
    public int getTimeout()
    {
        return _timeout;
    }

    

    //////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     *
     * @param level
     * Minimum level of detected motion to raise motion, clamped to 0..100
     * @param timeout
     * Timeout value, negative values become 0
     */
    public RgbMotionDetector(final int level, final int timeout)
    {
        // Compute default values
        int clampedLevel = level;
        // The level is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        if(level > 100)
        {
            clampedLevel = 100;
        }
        int clampedTimeout = timeout;
        if(timeout < 0)
        {
            clampedTimeout = 0;
        }

        if(clampedLevel < 0)
        {
            clampedLevel = 0;
        }
        this._motionLevel = clampedLevel;
        this._timeout = clampedTimeout;
    }

    
    public boolean detect(byte[] pixels1, byte[] pixels2, int pixelWidth, int pixelHeight)
    {
        // Checking arguments
        if(pixels2 == null)
        {
            throw new NullPointerException();
        }

        // Detect resulting pixels array
        boolean ret = false;

        // Check for first shot
        if (pixels1 != null)
        {
            // For the first shot, with no previous frame, no motion is reported.
            ret = isDifferent(pixels1, pixels2, pixelWidth, pixelHeight);
        }
        return ret;
    }
    
    /**
     * Compares the two RGB arrays.
     *
     * @param rgb1
     * First RGB array to compare
     * @param rgb2
     * Second RGB array to compare
     * @param width
     * Dimension Width
     * @param height
     * Dimension Height
     * @return True if RGB are different, otherwise False
     */
    private boolean isDifferent(
        final byte[] rgb1,
        final byte[] rgb2,
        final int width,
        final int height)
    {
        // Checking arguments
        if(rgb2 == null)
        {
            throw new NullPointerException();
        }

        // Compare sizes
        boolean ret = false;
        if(rgb1 == null)
        {
            // First set of RGB bytes, then nothing to compare
            ret = false;
        }
        else if(rgb2.length != rgb1.length)
        {
            // Length are different, then different !
            ret = true;
        }
        else
        {
            // Total number of different bytes detected
            int totDifferentBytes = 0;

            // Get number of bytes to proceed = W x H x 4 bytes
            int nbBytesToProceed = width * height * 4;

            // Loop over bytes to compare
            int newByte, oldByte;
            // This assumes RGBA with alpha bytes counted, and reads width*height*4 bytes. Shorter
            // arrays throw ArrayIndexOutOfBoundsException, and any extra bytes are ignored.
            for(int i = 0; i < nbBytesToProceed; i++)
            {
                // Masking with 255 reads each byte as unsigned, 0..255.
                newByte = rgb2[i] & 255;
                oldByte = rgb1[i] & 255;
                if(newByte < 0)
                {
                	newByte = 0;
                }
                if(newByte > 255)
                {
                	newByte = 255;
                }
                if(oldByte < 0)
                {
                	oldByte = 0;
                }
                if(oldByte > 255)
                {
                	oldByte = 255;
                }
                // A byte counts as different when it changes by 5 or more.
                if (Math.abs(newByte - oldByte) >= _byteThreshold)
                {
                	totDifferentBytes++;
                }
            }

            // Force at least one different byte value to compute ratio in case of total equality
            if(totDifferentBytes <= 0)
            {
            	// Identical frames give 1/n, which truncates to 0 percent for any real frame size.
            	totDifferentBytes = 1;
            }

            // Compute ratio
            float ratio = ((float)totDifferentBytes / (float)nbBytesToProceed);

            // Compute percent
            int percent = (int)(100.0f * ratio);

            // Check for motion level
            ret = percent >= _motionLevel;
        }

        // Return value
        return ret;
    }
}
