/*
 * Category node whose subCategories list nests further categories, forming a tree.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class RhapsodyCategory 
{
	public List<RhapsodyCategory> subCategories;
	public String id;
	public String name;
	public String description;
	public RhapsodyCategory()
	{
	}
}
