/*
 * Rebuilds a highlight outline on each animation frame. The listener keeps a target view, a mode
 * and eight fixed rectangles, each given as left, top, width and bottom. On every update it reads
 * an int array from the animator's PROPERTY_PATH property and clears the target's clipPath. It
 * then adds seven full rounded rectangles and an eighth whose width is the first array element
 * taken as a percentage, and invalidates the view so it redraws. The mode only picks which of two
 * view types the target is cast to, and both branches build the same path.
 */
package app.highlight;

import android.animation.ValueAnimator;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout;
import com.dalmedex.ezyisee.appintro.res.intro_p4_highlight_layout_sw600dp;

public final class ExtendedHighlightPathUpdater implements ValueAnimator.AnimatorUpdateListener {

  // 0 selects the default layout, anything else the sw600dp layout
  public final int mode;
  /**
   * Must be an instance of whichever view type mode selects, or the casts in onAnimationUpdate
   * throw ClassCastException; the listener only rebuilds its clipPath and calls invalidate on it.
   */
  public final AppCompatImageView target;

  /**
   * Each rectangle is stored as left, top, width and bottom: the right edge is derived as left
   * plus width, while bottom is an absolute coordinate, not a height. For example left 10, top 20,
   * width 30, bottom 60 gives the box from (10, 20) to (40, 60).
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

  public final int rect7Left;
  public final int rect7Top; 
  public final int rect7Width; 
  public final int rect7Bottom;
  
  /**
   * Rectangle eight follows the same layout, but only its right edge changes between frames; its
   * left, top and bottom stay fixed.
   */
  public final int rect8Left;
  public final int rect8Top; 
  public final int rect8Width; 
  public final int rect8Bottom;


  /**
   * Copies every argument into a final field without checks, so the rectangles, target and mode
   * cannot change for the listener's lifetime.
   */
  public ExtendedHighlightPathUpdater(AppCompatImageView target,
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
                      int rect8Left,
                      int rect8Top,
                      int rect8Width,
                      int rect8Bottom,                 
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
      this.rect8Left = rect8Left;
      this.rect8Top = rect8Top;
      this.rect8Width = rect8Width;
      this.rect8Bottom = rect8Bottom;
  }

  /**
   * Called by the ValueAnimator for each frame. The path is rebuilt from scratch every time rather
   * than edited, so the only input that differs between frames is the animated percentage.
   */
  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    switch (this.mode)
    {
      // Mode 0 casts target to intro_p4_highlight_layout; every other value, negatives included,
      // falls to the default branch. Resetting the path before adding shapes keeps rectangles from
      // piling up across frames.
      case 0:
      {
        // The animator must carry a property named PROPERTY_PATH whose values are int arrays; if
        // no such property exists the lookup returns null and indexing it throws. With rect8Left
        // 100, rect8Width 200 and a value of 50, the right edge is 100 + 50*200/100.0f = 200. The
        // product is computed in int before the float division, and this last rectangle uses
        // corner radius 2 rather than 5.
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
        ((intro_p4_highlight_layout) target).clipPath.addRoundRect(rect7Left, rect7Top,
                rect7Left + rect7Width, rect7Bottom, 5.0f,5.0f, Path.Direction.CW);
        // the last rectangle grows with the animated percentage
        ((intro_p4_highlight_layout) target).clipPath.addRoundRect(rect8Left, rect8Top,
                rect8Left + (currentValue[0]) * rect8Width / 100.0f, rect8Bottom, 2.f,2.f, Path.Direction.CW);
        ((intro_p4_highlight_layout) target).invalidate();	
      } break;
      
      // Performs the same steps as case 0 against intro_p4_highlight_layout_sw600dp, with
      // identical radii and the same percentage rule for the eighth rectangle.
      default : {
        // The same PROPERTY_PATH requirement holds here; a value of 0 collapses the eighth
        // rectangle to zero width at its left edge, and 100 gives its full width.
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
        ((intro_p4_highlight_layout_sw600dp) target).clipPath.addRoundRect(rect7Left, rect7Top,
                rect7Left + rect7Width, rect7Bottom, 5.0f,5.0f, Path.Direction.CW);
        // the last rectangle grows with the animated percentage
        ((intro_p4_highlight_layout_sw600dp) target).clipPath.addRoundRect(rect8Left, rect8Top,
                rect8Left + (currentValue[0]) * rect8Width / 100.0f, rect8Bottom, 2.f,2.f, Path.Direction.CW);
        ((intro_p4_highlight_layout_sw600dp) target).invalidate();	
        
      } break;
      
      
    
    }
    
  }
}
