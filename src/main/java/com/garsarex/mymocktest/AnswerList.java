/*
 * Plain data holder for one student row: name, email, student id, marks and an image resource id,
 * all set by the constructor.
 */
package com.garsarex.mymocktest;

class AnswerList
{
    public String name;
    String email;
    float marks;
    int image;
    String studentId;
    AnswerList( String name, String email, String studentId, float marks, int image )
    {
        this.name = name;
        this.email = email;
        this.studentId = studentId;
        this.marks = marks;
        this.image = image;
    }
}
