package com.tf.calc.doc;

/**
 * An index node that is linked to a next node.
 */
public class LinkedIndex extends BoundedIndex {
    /**
     * Next is null until setNext is called, and a null next ends the chain.
     */
    private LinkedIndex next;

    /**
     * Creates a new instance of LinkedIndex.
     * @param index The index value for this node.
     * @param value The value of this node.
     * @param nodeIndex The index of this node in the index list.
     */
    public LinkedIndex(int index, int value, int nodeIndex) {
        super(index, value, nodeIndex);
    }

    /**
     * Returns the next node.
     *
     * @return Next node.
     */
    public LinkedIndex getNext() {
        return next;
    }

    /**
     * Sets the next node.
     *
     * @param next Next node.
     */
    public void setNext(LinkedIndex next) {
        // Passing null makes this node the last one, and hasNext then returns false.
        this.next = next;
    }

    /**
     * Returns if this node has the next node.
     *
     * @return <code>true</code> if this node has a next node, otherwise <code>false</code>.
     */
    public boolean hasNext() {
        return next != null;
    }
}
