package com.solnetor.hpr.speechsdk.recognition;

/**
 * A mutable pair of strings; both fields are public and may be null.
 */
public class StringPair
{
    public String first;
    
    public String second;
    
    /**
     * Goes through the setters, so any behaviour added to a setter also applies when constructing.
     */
    public StringPair(String first, String second)
    {
        setFirst(first);
        setSecond(second);
    }

    /**
     * @return the first
     */
    public String getFirst()
    {
        return first;
    }

    /**
     * @return the second
     */
    public String getSecond()
    {
        return second;
    }

    /**
     * @param first the first to set
     */
    public void setFirst(String first)
    {
        this.first = first;
    }

    /**
     * @param second the second to set
     */
    public void setSecond(String second)
    {
        this.second = second;
    }
}
