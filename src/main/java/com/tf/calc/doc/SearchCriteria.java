package com.tf.calc.doc;

public class SearchCriteria {
    public boolean formulas;

    public boolean text;

    public boolean numbers;

    public boolean logicals;

    public boolean errors;
}
