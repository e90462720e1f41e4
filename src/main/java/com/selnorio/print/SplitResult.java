package com.selnorio.print;

/**
 * Class with the result of splitting an Element. It has the first and
 * second halves of the Element, and a flag that indicates if the Element
 * was split or not
 */

public class SplitResult implements java.io.Serializable {

    public Element first = null;

    public Element second = null;

    public boolean split;

    /**
     * -1 until Line.addElement sets it to the type of the element that did not fit (1 text, 2
     * image, 3 component).
     */
    public int kind = -1;


    public SplitResult() {}

    public SplitResult(Element one, Element two, boolean isSplit) {
        first = one;
        second = two;
        split = isSplit;
    }
}
