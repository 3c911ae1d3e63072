/*
 * Draws a row of dot page markers, one per page, marking currentPage as a small light dot inside a
 * dark ring. setTotalPage and setCurrentPage keep the selection within range. Only setCurrentPage
 * redraws, and only when the page changes. Colors and radii come from setters, while the 20-pixel
 * centering size and 32-pixel step in onDraw are fixed.
 */
package com.midario.card.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class newCirclePageIndicator extends View{
	/**
	 * -1 means no page is selected, so every dot draws in the default color until setCurrentPage
	 * succeeds.
	 */
	private int currentPage = -1;
	
	/**总页数*/
	private int totalPage = 0;
	
	
	/**默认背景颜色*/
	private int defaultBackgroundColor = Color.rgb(67, 67, 67);
	/**选中的颜色*/
	private int selectBackgroundColor = Color.rgb(247, 248, 248);
	
	/**
	 * Both sizes are passed to drawCircle as radii, so the default dot is 20 pixels across.
	 */
	private int defaultCircleSize = 10;
	/**选中的大小*/
	private int selectCircleSize = 5;
	
	
	/** 定义滚动的时长，5秒钟  */
	private int interval = 5000;


	public newCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public newCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
       
    }    
    
    public newCirclePageIndicator(Context context) {
        super(context);
       
	}
    
    
    
    public int getCurrentPage()
    {
    	return currentPage;
    	
    }
	



	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		// A new Paint is made on every draw and recolored per dot.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(defaultBackgroundColor);
		//控件的显示区域
		Rect rect = new Rect();
		//获取当前控件的显示区域
		this.getDrawingRect(rect);
		//显示区域的总长度
		int width = rect.width();
		//画圆的直径
		int circleSize = 20;
		//计算圆的总长度
		int circleLength = circleSize * totalPage;
		//设置中间的间距
		int space = (width - circleLength - 12*(totalPage-1)) / 2;
		int h = rect.height();
		// Centres the dots vertically: a height of 40 gives (40 - 20) / 2 + 10 = 20.
		h = (h -circleSize) /2 + circleSize /2;
		// With width 200 and 3 pages, space starts at (200 - 60 - 24) / 2 = 58, so the centres
		// fall at 58, 90 and 122.
		for(int i=0;i<totalPage;i++)
		{
			if(i == currentPage)
			{
				paint.setColor(selectBackgroundColor);
			}else{
				paint.setColor(defaultBackgroundColor);
			}
			
			
			if(i == currentPage)
			{
				paint.setColor(defaultBackgroundColor);
				// The ring comes from painting the default-colored circle first and the smaller
				// selected-colored circle on top; the order matters.
				canvas.drawCircle(space, h, this.defaultCircleSize, paint);
				paint.setColor(selectBackgroundColor);
				canvas.drawCircle(space, h, this.selectCircleSize, paint);
			}else{
				canvas.drawCircle(space, h, this.defaultCircleSize, paint);
			}
			
			//此间距足够宽
			space += 32;
		}

	}
	








	/**
	 * 设置当前页
	 * @param page
	 */
	public void setCurrentPage(int page)
	{
		// Out-of-range pages are ignored, including every page while totalPage is 0.
		if(page >=0 && page < totalPage)
		{
			// Redraws only on an actual change, so repeated calls with the same page cost nothing.
			if(this.currentPage != page)
			{
				this.currentPage = page;
				this.invalidate();
			}
			
		}
	}
	
	
	
	/**
	 * 设置默认背景颜色
	 * @param color
	 */
	public void setDefaultBackgroundColor(int color)
	{
		// None of the setters invalidate; new colors and sizes appear on the next draw.
		defaultBackgroundColor = color;
		
	}
	
	
	/**
	 * 设置默认大小
	 * @param size
	 */
	public void setDefaultCircleSize(int size)
	{
		this.defaultCircleSize = size;
	}
	
	
	/**
	 * 设置选中大小
	 * @param size
	 */
	public void setSelectCicleSize(int size)
	{
		this.selectCircleSize = size;
	}
	
	/**
	 * 选中的背景颜色
	 * @param color
	 */
	public void setSelectBackgroundColor(int color)
	{
		this.selectBackgroundColor = color;
	}
	
	
	
	/**
	 * 总页数
	 * @param total
	 */
	public void setTotalPage(int total)
	{
		totalPage = total;
		// Keeps the selection in range: shrinking to 2 pages moves page 4 to 1, and shrinking to 0
		// leaves -1, meaning none. No redraw is requested.
		if(currentPage >= totalPage)
		{
			currentPage = totalPage-1;
		}
		
	}
	
	


}
