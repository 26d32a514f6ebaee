/*
 * Constant key strings for Bundle entries.
 */
package com.fenverix.miaowenzhen_doctor

object KeyForBundle {
	val URL = "KeyForBundle:URL"
	val ID = "KeyForBundle:ID"
	val FOR_ARTICLE = "FOR_ARTICLE"
	val TITLE = "TITLE"
}
