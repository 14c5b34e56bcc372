package com.zallador.is.core.model;

import java.util.List;

public interface IPipelinePredictModel {

	/**
	 * Per findLikelyhood, a score below the low cutoff is not predicted, one below the medium
	 * cutoff rates medium and any other high; with cutoffs 0.4 and 0.7, 0.55 is medium and 0.7
	 * high.
	 */
	public enum LIKELYHOOD {VERY_LIKELY, MEDIUM_LIKELY, LITTLE_LIKELY};
	/**
	 * Outcome reported by getStatus.
	 */
	public enum STATUS {SUCCESS, FAIL};

	/**
	 * Get the result code of the prediction.
	 * @return the error code
	 */
	public STATUS getStatus();
	
	/**
	 * If you discover that the pipeline to service are closely related, you can predicated the mapping from the pipeline to the service.
	 * @return the list of mapping predicate T -> T+1
	 */
	public List<IPredictedMapData> getPredictedMaps();
	
	/**
	 * Retrieves the cutoff score below which it is not worth predicting.
	 * <code>
	 * Test to see if: </br>
	 * if (score < cutoff){ </br>
	 *    dont predict </br>
	 * } </br>
	 * Else  </br> 
	 *    Predict.
	 * </code>
	 * @return the score cutoff value
	 */
	public double getLowConfidenceCutOffScore();
	
	/**
	 * Retrieves the cutoff score between medium and high.
	 * @return the score cutoff value
	 */
	public double getMediumConfidenceCutOffScore();
	
	/**
	 * Find the likelihood of the mapped field T == T+1 combination.
	 * <code> 
	 * Test to see if: </br>
	 * if (predictedmap.score < cutoff1){ </br>
	 *     dont predict </br>
	 * } </br>
	 * Else if (predictedmap.score < cutoff2 {</br>
	 * 		MEDIUM </br>
	 * } Else { </br>
	 * 		High </br>
	 * } </br>
	 * </code>
	 * @param predictedmap - predicted mapping Tierm to Tier+1 path assumption.
	 * @return Likelihood code
	 */
	public LIKELYHOOD findLikelyhood(IPredictedMapData predictedmap);
}
