/*
 * Button that carries a TreeNode reference in the public field m_cNode, so code holding the button
 * can reach the node attached to it.
 */
package de.brarolor.cajacmobile.gui.datacomp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import de.brarolor.cajacmobile.kernel.DataComp.TreeNode;

public class CajButton extends Button
{
	public TreeNode m_cNode;
	
	public CajButton(Context context) 
	{
		super(context);
	}

	public CajButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
}
