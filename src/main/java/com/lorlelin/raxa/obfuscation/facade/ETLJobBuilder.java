package com.lorlelin.raxa.obfuscation.facade;

import com.lorlelin.raxa.obfuscation.model.Job;
import com.lorlelin.raxa.obfuscation.model.ReverseObfuscationBean;

import java.util.Map;

import org.w3c.dom.Document;

public interface ETLJobBuilder
{
	public Document buildObfuscationETL(Job obfusGenEtlDetail,
			Document templateDoc, Map relativeTablePKColKeyMap,
			ReverseObfuscationBean reverseObfuscationBean);
}
