package com.zallador.is.core.model;

/**
 * One predicted source-to-target mapping; its score only ranks it against other predictions and is
 * compared with the cutoffs of IPipelinePredictModel.
 */
public interface IPredictedMapData {

	/**
	 * The source of predicted mapping adapter element.
	 * @return source element 
	 */
	public String getSourcePath();
	
	/**
	 * The target of the predicted mapping adapter element. 
	 * @return target element 
	 */	
	public String getTargetPath();	
	
	/**
	 * A corresponding score to what the predicted mapping engine thinks
	 * is the corrent mapping of the source path to the target path.
	 * This is a relative score not going to fine tune on what meant
	 * a estimated accurate score. when comparing with another whose
	 * score it higher in the list. 
	 * @return an likelyhood score in which the more relevant it is the high the score.
	 */
	public double getScore();	
}
