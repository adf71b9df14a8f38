/*
 * Rebuilds a highlight outline on each animation frame from seven fixed rectangles, each stored as
 * left, top, width and bottom. On every update the listener reads an int array from the animator's
 * PROPERTY_PATH property and clears the target's clipPath. It adds six full rounded rectangles
 * plus a seventh whose width is scaled by the first array element as a percentage, then
 * invalidates the view. The mode decides which of two view types the target is cast to; both
 * branches build the same path, all corners using radius 5.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;

public final class HighlightPathUpdater implements ValueAnimator.AnimatorUpdateListener {

	// 0 selects the default layout, anything else the sw600dp layout
	public final int mode;
    /**
     * Must be an instance of the view type mode selects, or the casts during updates throw
     * ClassCastException; only its clipPath and invalidate are used.
     */
    public final AppCompatImageView target;
	
    /**
     * The right edge is derived as left plus width, while bottom is an absolute coordinate rather
     * than a height; left 0, top 0, width 50, bottom 20 gives the box from (0, 0) to (50, 20).
     */
    public final int rect1Left;
    public final int rect1Top; 
    public final int rect1Width; 
    public final int rect1Bottom;
	
	public final int rect2Left;
    public final int rect2Top; 
    public final int rect2Width; 
    public final int rect2Bottom;
    
    public final int rect3Left;
    public final int rect3Top; 
    public final int rect3Width; 
    public final int rect3Bottom;
    
    public final int rect4Left;
    public final int rect4Top; 
    public final int rect4Width; 
    public final int rect4Bottom;
	
	public final int rect5Left;
    public final int rect5Top; 
    public final int rect5Width; 
    public final int rect5Bottom;
	
	public final int rect6Left;
    public final int rect6Top; 
    public final int rect6Width; 
    public final int rect6Bottom;
    
    /**
     * Rectangle seven is the animated one: its left, top and bottom stay fixed while its right
     * edge moves with the percentage.
     */
    public final int rect7Left;
    public final int rect7Top; 
    public final int rect7Width; 
    public final int rect7Bottom;
    
    
    /**
     * Stores every argument in a final field without validation, so the geometry, target and mode
     * are fixed once constructed.
     */
    public HighlightPathUpdater(AppCompatImageView target,
                                int rect1Left,
                                int rect1Top,
                                int rect1Width,
                                int rect1Bottom,
								int rect2Left,
								int rect2Top,
								int rect2Width,
								int rect2Bottom,
                                int rect3Left,
                                int rect3Top,
                                int rect3Width,
                                int rect3Bottom,
								int rect4Left,
								int rect4Top,
								int rect4Width,
								int rect4Bottom,
                                int rect5Left,
                                int rect5Top,
                                int rect5Width,
                                int rect5Bottom,
								int rect6Left,
								int rect6Top,
								int rect6Width,
								int rect6Bottom,
                                int rect7Left,
                                int rect7Top,
                                int rect7Width,
                                int rect7Bottom,
								int mode)
    {
		this.mode = mode;
        this.target = target;
		this.rect1Left = rect1Left;
		this.rect1Top = rect1Top;
		this.rect1Width = rect1Width;
		this.rect1Bottom = rect1Bottom;
        this.rect2Left = rect2Left;
		this.rect2Top = rect2Top;
		this.rect2Width = rect2Width;
		this.rect2Bottom = rect2Bottom;
		this.rect3Left = rect3Left;
		this.rect3Top = rect3Top;
		this.rect3Width = rect3Width;
		this.rect3Bottom = rect3Bottom;
        this.rect4Left = rect4Left;
		this.rect4Top = rect4Top;
		this.rect4Width = rect4Width;
		this.rect4Bottom = rect4Bottom;
		this.rect5Left = rect5Left;
		this.rect5Top = rect5Top;
		this.rect5Width = rect5Width;
		this.rect5Bottom = rect5Bottom;
        this.rect6Left = rect6Left;
		this.rect6Top = rect6Top;
		this.rect6Width = rect6Width;
		this.rect6Bottom = rect6Bottom;
		this.rect7Left = rect7Left;
		this.rect7Top = rect7Top;
		this.rect7Width = rect7Width;
		this.rect7Bottom = rect7Bottom;
    }

    /**
     * Invoked by the ValueAnimator once per frame; the path is rebuilt from scratch each time, so
     * the only input that varies between frames is the animated percentage.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
		switch (this.mode)
		{
			// Mode 0 uses intro_p4_highlight_layout; any other value, including negatives, goes to
			// the default branch. The path is reset before shapes are added so earlier frames'
			// rectangles do not accumulate.
			case 0:
			{
				// The animator must hold a PROPERTY_PATH property with int array values; a missing
				// property yields null and the index then throws. With rect7Left 40, rect7Width
				// 300 and a value of 25, the right edge is 40 + 25*300/100.0f = 115; the
				// multiplication happens in int before the float division.
				int[] currentValue = (int[]) animation.getAnimatedValue(
                        "PROPERTY_PATH");

               ((intro_p4_highlight_layout) target).clipPath.reset();
               ((intro_p4_highlight_layout) target).clipPath.addRoundRect(rect1Left, rect1Top,
                       rect1Left + rect1Width, rect1Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout) target).clipPath.addRoundRect(rect2Left, rect2Top,
                       rect2Left + rect2Width, rect2Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout) target).clipPath.addRoundRect(rect3Left, rect3Top,
                       rect3Left + rect3Width, rect3Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout) target).clipPath.addRoundRect(rect4Left, rect4Top,
                       rect4Left + rect4Width, rect4Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout) target).clipPath.addRoundRect(rect5Left, rect5Top,
                       rect5Left + rect5Width, rect5Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout) target).clipPath.addRoundRect(rect6Left, rect6Top,
                       rect6Left + rect6Width, rect6Bottom, 5.0f,5.0f, Path.Direction.CW);
               // the last rectangle grows with the animated percentage
               ((intro_p4_highlight_layout) target).clipPath.addRoundRect(rect7Left, rect7Top,
                       rect7Left + (currentValue[0]) * rect7Width / 100.0f, rect7Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout) target).invalidate();	
			} break;
			
			// Repeats the case 0 steps against intro_p4_highlight_layout_sw600dp with the same
			// radii and percentage rule.
			default : {
				// The same PROPERTY_PATH requirement applies; 0 collapses the seventh rectangle to
				// zero width and 100 shows it in full.
				int[] currentValue = (int[]) animation.getAnimatedValue(
                        "PROPERTY_PATH");

               ((intro_p4_highlight_layout_sw600dp) target).clipPath.reset();
               ((intro_p4_highlight_layout_sw600dp) target).clipPath.addRoundRect(rect1Left, rect1Top,
                       rect1Left + rect1Width, rect1Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout_sw600dp) target).clipPath.addRoundRect(rect2Left, rect2Top,
                       rect2Left + rect2Width, rect2Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout_sw600dp) target).clipPath.addRoundRect(rect3Left, rect3Top,
                       rect3Left + rect3Width, rect3Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout_sw600dp) target).clipPath.addRoundRect(rect4Left, rect4Top,
                       rect4Left + rect4Width, rect4Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout_sw600dp) target).clipPath.addRoundRect(rect5Left, rect5Top,
                       rect5Left + rect5Width, rect5Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout_sw600dp) target).clipPath.addRoundRect(rect6Left, rect6Top,
                       rect6Left + rect6Width, rect6Bottom, 5.0f,5.0f, Path.Direction.CW);
               // the last rectangle grows with the animated percentage
               ((intro_p4_highlight_layout_sw600dp) target).clipPath.addRoundRect(rect7Left, rect7Top,
                       rect7Left + (currentValue[0]) * rect7Width / 100.0f, rect7Bottom, 5.0f,5.0f, Path.Direction.CW);
               ((intro_p4_highlight_layout_sw600dp) target).invalidate();	
				
			} break;
			
			
		
		}
		
    }
}
