package com.zallador.is.core.model;

/**
 * getTemplates returns null, not an empty array, when there is nothing to choose, so check
 * hasTemplate or null first.
 */
public interface IElementTemplate {
	   /**
	    * Some elements require that you make a choice as to a start point like schemas
	    * adapters required choices as to what protocol is to be used: REST SOAP etc.
	    * This call will return the choices you have.
	    * @return null if no templates to selct from.
	    */
	   public String[] getTemplates();

	   /**
	    * Return the name of the selected template.
	    * @return null if there is no template.
	    */
	   public String getTemplateName();

	   /**
	    * Set the name of the template.
	    * @param name of the template.
	    */
	   public void setTemplateName(String name);

	    /**
	    * Are there templates to return.
	    * @return true if there are templates, false otherwise.
	    */
	   public boolean hasTemplate();
}
