/*
 * Declares queries for hot-deployment settings and state, plus calls that may block a caller for a
 * given package.
 */
package com.zallador.client;

public interface IHotDeployment {
	
	public boolean isEnableHotDeployment();

	public int getHotDeploymentTimeout();

	public boolean isHotDeploymentAutoRecover();
	
	public boolean isHotDeploymentInProgress();
	
	public String getHotDeploymentPackageName();
	
	public void blockIfHotDeploy(final String packageName); 
	
	public void blockIfHotDeploy(final String packageName, final long maxtime);
	

}
