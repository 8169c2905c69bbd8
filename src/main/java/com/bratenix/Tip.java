/*
 * Keeps an ordered list of tip steps and numbers each step from 1 as it is appended, so list order
 * and step numbers always agree.
 */
package com.bratenix;

import java.util.ArrayList;

public class Tip {

    private int stepCount;
    private ArrayList<TipStep> steps = new ArrayList<>();

    public void addStep(TipStep tipStep) {
        steps.add(tipStep);
        stepCount++;
        tipStep.setStepNumber(stepCount);
    }

    public int getStepCount() {
        return stepCount;
    }

    public ArrayList<TipStep> getSteps(){
        return steps;
    }



}
