/*
 * Drives one float from a start value to an end value over a fixed time. startScroll records the
 * clock, start, delta and duration, then each advance call sets currentValue from the interpolated
 * fraction of elapsed time. Callers poll advance and read getCurrentValue, while extendto and
 * startAfterDelay retarget a running animation without resetting startTime.
 */
package swipe;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Moves a single value from a start to an end value over time using an interpolator.
 */
public class InterpolatedScroller {
	public float startValue, endValue, delta, currentValue, inverseDuration;
	public int duration;
	public boolean finished = true;
	public Interpolator interpolator;
	public long startTime;
	
	public InterpolatedScroller(Interpolator interpolator){
		this.interpolator = interpolator;
	}
	
	public void jumpToEnd(){
		currentValue = endValue;
		finished = true;
	}
	
	/**
	 * Returns true for each step taken, including the last one that snaps to endValue; only later
	 * calls return false. Example: start 0, delta 100, duration 200, linear interpolator, 100 ms
	 * in gives 0.5 and a value of 50.
	 */
	public boolean advance(){
        if (finished){
        	return false;
        }
        
        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
        if(timePassed < duration){
        	float q = interpolator.getInterpolation(timePassed * inverseDuration);
        	currentValue = startValue + q * delta;
        }else{
        	currentValue = endValue;
        	finished = true;
        }
        
        return true;
	}
	
	public void startAfterDelay(int delay){
		duration = getElapsedTime() + delay;
		inverseDuration = 1.0f / duration;
		finished = false;
	}
	
	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	public final float getCurrentValue() {
		return currentValue;
	}

	public final int getDuration() {
		return duration;
	}

	public final float getEndValue() {
		return endValue;
	}

	public final float getStartValue() {
		return startValue;
	}

	public final boolean isFinished() {
		return finished;
	}

	public void extendto(float y) {
		endValue = y;
		delta = endValue - startValue;
		finished = false;
		
	}

	public void startScroll(float start, float delta, int duration) {
		finished = false;
		this.duration = duration;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		startValue = start;
		endValue = startValue + delta;
		this.delta = delta;
		inverseDuration = 1.0f / duration;
	}

	public int getElapsedTime() {
		return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
	}
}
