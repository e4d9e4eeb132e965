package de.valvidex.core.data;

import de.valvidex.ai.websocket.OcrResult;

import java.util.List;

/**
 * Contains the results of an Optical Character Recognition (OCR) operation.
 */
public final class OcrResults {


	/**
	 * OCR service results.
	 */
	public List<OcrResult> results;

}
