/*
 * Pairs a step's layout resource id with its 1-based position, which Tip.addStep assigns after
 * construction.
 */
package com.bratenix;

class TipStep {

    private int mLayoutResId;
    private int stepNumber;

    TipStep(int layoutResId){
        mLayoutResId = layoutResId;
    }

    int getmLayoutResId() {
        return mLayoutResId;
    }

    void setStepNumber(int stepNumber){
        this.stepNumber = stepNumber;
    }

    int getStepNumber(){
        return stepNumber;
    }

}
