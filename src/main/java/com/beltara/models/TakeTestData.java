/*
 * Bundles a test for taking: its id and name, the company name, a response reference id, the
 * ordered question list, a configuration and assessment details. The class only stores and returns
 * these values and does no checking.
 */
package com.beltara.models;

import java.util.List;

public class TakeTestData
{
	/**
	 * The getter returns this same List object, so a caller that changes it changes the model.
	 * Question order is whatever the setter received.
	 */
	private List<QuestionsList> questions;

	private String testId;

	private String testName;

	private String companyName;

	private String responseReferenceId;

	private Configuration configuration;

	/**
	 * The snake_case name carries into the accessors (getAssessment_details), and any name-based
	 * mapping has to match that spelling.
	 */
	private AssessmentDetails assessment_details;

	public List<QuestionsList> getQuestions ()
	{
		return questions;
	}

	public void setQuestions (List<QuestionsList> questions)
	{
		this.questions = questions;
	}

	public String getTestId ()
	{
		return testId;
	}

	public void setTestId (String testId)
	{
		this.testId = testId;
	}

	public String getTestName ()
	{
		return testName;
	}

	public void setTestName (String testName)
	{
		this.testName = testName;
	}

	public String getCompanyName ()
	{
		return companyName;
	}

	public void setCompanyName (String companyName)
	{
		this.companyName = companyName;
	}

	public String getResponseReferenceId ()
	{
		return responseReferenceId;
	}

	public void setResponseReferenceId (String responseReferenceId)
	{
		this.responseReferenceId = responseReferenceId;
	}

	public Configuration getConfiguration ()
	{
		return configuration;
	}

	public void setConfiguration (Configuration configuration)
	{
		this.configuration = configuration;
	}

	public AssessmentDetails getAssessment_details ()
	{
		return assessment_details;
	}

	public void setAssessment_details (AssessmentDetails assessment_details)
	{
		this.assessment_details = assessment_details;
	}
}
