/*
 * Declares an empty public class with no fields or methods.
 */
package com.bririlia.sgcraft.guopan.data;

public class zbLoginData 
{
		 
}
