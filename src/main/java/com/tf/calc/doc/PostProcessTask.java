package com.tf.calc.doc;

/**
 * Runs the layout update of the owner.
 */
class PostProcessTask implements Runnable {

    private final FilterSet owner;

    PostProcessTask(FilterSet caller) {
        this.owner = caller;
    }

    /**
     * Each run calls updateLayout on the owner given at construction.
     */
    public void run() {
        owner.updateLayout();
    }
}
