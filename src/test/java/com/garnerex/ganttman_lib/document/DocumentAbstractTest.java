/*
 * Checks that parseType takes the type from the text after the last dot, ignoring case: an earlier
 * ending is ignored, and a later unknown one gives UNKNOWN. A name with nothing before the dot, or
 * with no dot, is also UNKNOWN.
 */
package com.garnerex.ganttman_lib.document;

import static org.junit.Assert.assertEquals;

import com.garnerex.ganttman_lib.document.DocumentInterface.Type;

import org.junit.Test;

public class DocumentAbstractTest {

	@Test
	public void typeComesFromTheLastEndingOfTheName() {
		assertEquals(Type.GANFILE, DocumentAbstract.parseType("plan.gan"));
		assertEquals(Type.GANFILE, DocumentAbstract.parseType("my.plan.GAN"));
		assertEquals(Type.XMLFILE, DocumentAbstract.parseType("plan.xml"));
		assertEquals(Type.CSVFILE, DocumentAbstract.parseType("plan.csv"));
		assertEquals(Type.MPPFILE, DocumentAbstract.parseType("plan.mpp"));
		assertEquals(Type.UNKNOWN, DocumentAbstract.parseType("plan.gan.txt"));
		assertEquals(Type.UNKNOWN, DocumentAbstract.parseType(".gan"));
		assertEquals(Type.UNKNOWN, DocumentAbstract.parseType("plan"));
	}
}
