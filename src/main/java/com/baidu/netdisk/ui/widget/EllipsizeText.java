/*
 * Shows a single line of text, cutting out its middle and putting "..." in its place when the
 * whole string would wrap. Any text change the view did not make itself, and any call to
 * setMaxLines, marks the text stale. The next onDraw then rebuilds the shortened string with
 * resetText before drawing. resetText measures candidate strings with StaticLayout, using the same
 * paint, inner width and line spacing as the view.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.netdisk.util.NetDiskLog;

public class EllipsizeText extends TextView {

    private static final String TAG = "EllipsizeText";
    private boolean isEllipsized;
    /**
     * Set when the displayed text no longer matches what resetText would produce; cleared only at
     * the end of resetText.
     */
    private boolean isStale;
    /**
     * True only while resetText calls setText, so that its own change does not mark the text stale
     * again.
     */
    private boolean programmaticChange;
    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding = 0.0f;
    private boolean isSingleLine = false;
    private String fullText = "hello";
    private static final String ELLIPSIS = "...";
    
    public EllipsizeText(Context context) {
        super(context);
    }
    
    public EllipsizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public EllipsizeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public boolean isEllipsized() {
        return isEllipsized;
    }
    
    /**
     * Set when resetText has replaced the text; the same onDraw reads it once to pick left
     * gravity, and later draws go back to center.
     */
    private boolean isReset = false;
    
    @Override
    public int getMaxLines() {
    	// Returns 1 in single-line mode; otherwise the value last passed to setMaxLines, or -1 if
    	// it was never called.
    	if(!isSingleLine){
    		return maxLinesSet ? maxLines : -1;
    	}else{
    		return 1;
    	}        
    }
    
    @Override
    public void setSingleLine(boolean isSingleLine){
    	// Only records the flag and does not call super, so TextView's own single-line handling is
    	// left unchanged.
    	this.isSingleLine = isSingleLine;
    }
    
    // No initializers: setMaxLines may already run during the super constructor.
    private boolean maxLinesSet;
    private int maxLines;
    
    @Override
    public void setMaxLines(int maxLines){
    	
    	super.setMaxLines(maxLines);
    	this.maxLines = maxLines;
    	this.maxLinesSet = true;
    	isStale = true;
    }

    /**
     * Keeps copies of the spacing so createWorkingLayout measures lines the same way TextView
     * draws them.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;

        super.setLineSpacing(add, mult);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int before,
            int after) {
        super.onTextChanged(text, start, before, after);
        NetDiskLog.v(TAG, "onTextChangedstart=" + start + "before=" + before + "after=" + after);
        if (programmaticChange == false){ 
            isStale = true;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	NetDiskLog.v(TAG, "onDraw");
        if (isStale) {
            // TextView's own ellipsizing is turned off so it cannot cut the text that resetText is
            // about to measure.
            super.setEllipsize(null);
            resetText();
            NetDiskLog.v(TAG, "resetText");
        }
        if(isReset){
        		setGravity(Gravity.LEFT);
        		isReset = false;
        }else{
        	setGravity(Gravity.CENTER);
        }
        NetDiskLog.v(TAG, getPaddingLeft() + "");
        NetDiskLog.v(TAG, getLeft() + "");
        super.onDraw(canvas);
    }

    // Shortens the text in the middle ("start...end") until it fits in a single line.
    private void resetText() {
    	int maxLines = 1;
        String workingText = getText().toString();
        NetDiskLog.v("workingText", "TEXTVIEW="+workingText);
        boolean isEllipsized = false;
        if (maxLines != -1) {
        	if (workingText != null && !workingText.equals("")) { 
        		Layout layout = createWorkingLayout(workingText); 
                
                if (layout.getLineCount() > maxLines) {
                	int index = 0;
                	// index is the end of the second line, or of the first line if that is
                	// further. For example, with 30 characters that break after 12 and 24, index
                	// is 24, so 12 characters are kept from each end: 12 + 3 + 12 = 27.
                	if(layout.getLineEnd(maxLines) > layout.getLineEnd(0)){
                		index = layout.getLineEnd(maxLines);
                	}else{
                		index = layout.getLineEnd(0);
                	}
                	
                	// Length of the kept head, which is also the position where ELLIPSIS starts in
                	// the new string.
                	int dots = workingText.substring(0, index/2).trim().length();
                	workingText = workingText.substring(0, index/2).trim() + ELLIPSIS+
			                                     workingText.substring(workingText.length() - index/2, workingText.length()).trim();
    				NetDiskLog.v("workingText", "layout.getLineEnd(maxLines - 1)="+layout.getLineEnd(0)+"@#"+layout.getLineStart(2));
    				NetDiskLog.v("workingText", "workingText="+ workingText);
    				Layout layout2 = createWorkingLayout(workingText);
    				int lastSpace = 0;
    				while (layout2.getLineCount() > maxLines){
    					
    					lastSpace = workingText.length()-1;
                    	NetDiskLog.v(TAG, "lastSpace="+lastSpace);
                    	
    					// Happens only when the string is empty.
    					if (lastSpace == -1) {
                    		break;
                    		
                    	}
    					// drop one character after or before the ellipsis, alternating by length
    					boolean hasTail = dots + 3 < workingText.length();
    					// Only the "..." is left and it still wraps, so the loop stops rather than
    					// index past it.
    					if (dots == 0 && !hasTail) {
    						break;
    					}
    					// lastSpace is the length minus one. For a 27-character string it is 26,
    					// which is even, so the character after "..." goes, leaving 26. Next it is
    					// 25, odd, so the character before goes and dots drops by one. The two
    					// sides shrink in turn until the string fits.
    					if((lastSpace % 2 == 0 && hasTail) || dots == 0){
                    		// Even length: keeps everything up to the end of "..." and drops the
                    		// character right after it. Odd length drops the character right
                    		// before it; once one side is empty only the other side shrinks.
                    		workingText = workingText.substring(0, dots+3) +
                    				workingText.substring(dots+4, workingText.length());
                    	}
    					else{
    						NetDiskLog.v(TAG, "index="+dots);
    						workingText = workingText.substring(0, dots-1) + 
					                           workingText.substring(dots,workingText.length());
    						dots--;
    					}
                    	
                    	layout2 = createWorkingLayout(workingText);
                    	NetDiskLog.v(TAG, "lastSpace workingText="+workingText);
                    	NetDiskLog.v(TAG, "getText="+getText());
    				}
                    
                    isEllipsized = true;
                } else {
                	isEllipsized = false;
                }
            }
        }
        // Writes back only when the string changed, which keeps an unchanged string from causing
        // another round of text-change callbacks.
        if (!workingText.equals(getText())) {
            programmaticChange = true;
            try { 
            	isReset = true;
            	setText(workingText);
            	fullText = workingText;
            	invalidate();
            	NetDiskLog.v(TAG, getText().toString());
            } finally {
            	
                // Reset in finally so that a failing setText cannot leave later edits unable to
                // mark the text stale.
                programmaticChange = false;
            }
        }
        isStale = false;
        if (isEllipsized != this.isEllipsized) {
            this.isEllipsized = isEllipsized;
        }
    }
    
    /**
     * Width is the view's width less its horizontal padding; the final false excludes font padding
     * from line heights.
     */
    private Layout createWorkingLayout(String workingText) {
        return new StaticLayout(workingText, getPaint(), 
                                getWidth() - getPaddingLeft() - getPaddingRight(), 
                                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                                lineAdditionalVerticalPadding, false) ;
    }
    
}
