/*
 * Linear interpolation: fVal 0 gives fMin, 1 gives fMax.
 */
package com.talrira.drunkenpee;

public class Utility {

    
    static float interpolate(float fVal, float fMin, float fMax) {
        return fMin + (fMax - fMin) * fVal;

    }
    
}
