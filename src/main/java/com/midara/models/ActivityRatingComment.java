/*
 * A rating paired with a comment, action date and email.
 */
package com.midara.models;

public class ActivityRatingComment
{
	public int rating;
	public String comment;
	public String actionDate;
	public String email;
	
}
