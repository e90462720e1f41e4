/*
 * Stacks Line rows down a page area of fixed height: addCell accepts rows while they fit in
 * maxExtent and sets overflowed when one does not. paintCells then places each row's lineY,
 * starting from originY. Each row uses maxHeight plus the larger of its space above and its line
 * spacing. For example, with maxExtent 100 and rows of 30 plus 10, two rows use 80, and the third
 * needs 40 of the 20 left, so it is refused.
 */
package com.selnorio.print;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.Vector;

public class RowLayout
   implements Serializable{

   protected float     originX  = 0;
   protected float     originY  = 0;
   protected float     maxExtent = 0;
   public    boolean    overflowed = false;

   float  usedExtent = 0;
   Vector cells      = new Vector();

   public RowLayout(float originX, float originY, float maxExtent){

     this.originX  = originX;
     this.originY  = originY;
     this.maxExtent = maxExtent;
   }


   public boolean addCell(Line row){


     float remainingExtent = maxExtent-usedExtent;

     float maxHeight = row.getMaxHeight();

     float spaceAbove      = row.getMaxSpaceAbove();
     float spacing         = row.getMaxLineSpacing();

     float realSpaceAbove = spaceAbove > spacing ? spaceAbove: spacing;

     float cellExtent = maxHeight + realSpaceAbove;

     // A row taller than the whole extent still takes an empty layout, so it gets a page of its own
     if(cellExtent > remainingExtent && cells.size() > 0){
        overflowed = true;
        return false;
     }
     else{
       cells.add(row);
       usedExtent += cellExtent;
       return true;
     }
   }

   public void paintCells(Graphics g){

     float cellOriginY = originY;

     for(int i = 0; i < cells.size(); i++){

        Line row = (Line)cells.elementAt(i);

        float spaceAbove = row.getMaxSpaceAbove();
        float spacing    = row.getMaxLineSpacing();

        float realSpaceAbove = spaceAbove > spacing ? spaceAbove: spacing;

        float lineY = cellOriginY + realSpaceAbove ;

        // draw2 reads the position from row.lineY, so it must be set before drawing.
        row.lineY = lineY;

        row.draw2(g);

        // Same arithmetic as addCell, so painted rows take exactly the extent that was measured
        // for them.
        cellOriginY = lineY+row.getMaxHeight();
     }
   }

}
