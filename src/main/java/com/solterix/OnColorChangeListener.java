/*
 * Base class whose OnColorChange takes a color value and does nothing unless overridden.
 */
package com.solterix;

class OnColorChangeListener 
{
	void OnColorChange(int nColor)
	{
			
	}
};
