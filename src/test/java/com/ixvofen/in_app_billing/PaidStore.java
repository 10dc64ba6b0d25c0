package com.ixvofen.in_app_billing;

/** Test side only: makes the billing stand-in answer paid (RESULT_OK, then PURCHASED). */
public class PaidStore {
	public static void answerPaid(boolean paid) {
		BillingService.storeAnswersPaid = paid;
	}
}
