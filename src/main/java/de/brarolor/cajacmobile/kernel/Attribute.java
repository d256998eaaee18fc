/*
 * Adds no behaviour and builds AttributeData through its default constructor.
 */
package de.brarolor.cajacmobile.kernel;

import de.brarolor.cajacmobile.kernel.data.AttributeData;

public class Attribute extends AttributeData 
{
	
	public Attribute()
	{
		super();
	}
}
