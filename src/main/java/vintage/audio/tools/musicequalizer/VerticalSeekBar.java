/*
 * SeekBar laid out and touched vertically. Measuring and size changes swap width and height,
 * drawing rotates the canvas a quarter turn, and touch handling computes progress from the y
 * position, with the bottom at 0 and the top at the maximum. The listener is kept in its own field
 * and called from setProgress and from the touch handler, both of which report the clamped
 * progress.
 */
package vintage.audio.tools.musicequalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar 
{
	protected SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
    /**
     * Last unswapped sizes, kept so setProgress can rerun onSizeChanged and place the thumb for
     * the new progress.
     */
    protected int lastWidth, lastHeight, lastOldWidth, lastOldHeight;

	public VerticalSeekBar(Context context) 
	{
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas c) 
	{
		// Rotating by -90 degrees and shifting by the height draws the horizontal bar inside the
		// vertical view, with its start at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Swapping the specs and the result makes the bar measure as horizontal and then fill the
		// vertical box.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(h, w, oldh, oldw);
        lastWidth = w;
        lastHeight = h;
        lastOldWidth = oldw;
        lastOldHeight = oldh;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (!isEnabled()) 
		{
			return false;
		}

		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			{
				this.setSelected(true);
				this.setPressed(true);

				if (onSeekBarChangeListener != null) 
				{
					onSeekBarChangeListener.onStartTrackingTouch(this);
				}
			}

			break;
	
         case MotionEvent.ACTION_MOVE:
			{
             // Example: a maximum of 3000, a height of 300 px and a touch at y 75 give 3000 - 750
             // = 2250. A touch below the bottom gives a negative value, which setProgress turns
             // into 0.
             int progress = getMax() - (int)(getMax() * event.getY() / getHeight());

             this.setProgress(progress);
             // Rerun so the thumb is drawn at the new progress.
             this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);

             if (onSeekBarChangeListener != null) 
             {
                 // The listener gets this call with fromUser true after setProgress already
                 // reported the same clamped value with false.
                 onSeekBarChangeListener.onProgressChanged(this, getProgress(), true);
             }

         }

		     break;

         case MotionEvent.ACTION_UP:
     		{
             	this.setSelected(false);
         		this.setPressed(false);

         		if (onSeekBarChangeListener != null) 
         		{
         			onSeekBarChangeListener.onStopTrackingTouch(this);
         		}
     		}

             break;

		case MotionEvent.ACTION_CANCEL:
			break;
		}

		// While the bar is enabled, every action is consumed, cancel included.
		return true;
	}

	@Override
	public synchronized void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) 
	{
		this.onSeekBarChangeListener = onSeekBarChangeListener;
	}

	@Override
	public synchronized void setProgress(int progress)
	{
     	if (progress >= 0) 
     	{
         	super.setProgress(progress);
     	} 
     	else 
     	{
         	super.setProgress(0);
     	}

     	if (onSeekBarChangeListener != null) 
     	{
         	// Reports the clamped value, so a request below 0 or above the maximum is passed on as
         	// the bar shows it.
         	onSeekBarChangeListener.onProgressChanged(this, getProgress(), false);
     	}

     	onSizeChanged(lastWidth, lastHeight, lastOldWidth, lastOldHeight);
    }

}
