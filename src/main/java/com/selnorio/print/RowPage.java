/*
 * A printable page that turns on anti-aliasing, applies the page clip, paints a prepared
 * RowLayout's rows, and finally draws the page number on top.
 */
package com.selnorio.print;

import com.selnorio.utils.AtComponentUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.Serializable;

public class RowPage
  extends PrintablePage
  implements Printable, PageNoPainter, Serializable{

  protected RowLayout rowLayout = null;

  // As in ImagePage, the caller passes the page number position in the pageIndex slot
  public RowPage(Component c, RowLayout rowLayout, int pageNo, int pageIndex, PageFormat pageFormat){

    super(c, pageNo, pageIndex, pageFormat);

    this.rowLayout = rowLayout;
  }

  public void paintPage(Graphics g){

      AtComponentUtil.applyAntiAlias(g);

    applyClip(g);
    rowLayout.paintCells(g);

    drawPageNumber(g, pageNumber, pageIndex);

  }


}
