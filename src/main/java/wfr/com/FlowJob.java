/*
 * Thread that runs one job's rule inside the controller's thread group and is named after the
 * rule. run and interrupt both remove the job from the controller. executeRule skips JavaScript
 * rules, builds a client whose output is discarded, and converts the job parameters to Variants.
 * It then runs the rule in a transaction, committing on success and logging and rolling back on
 * failure.
 */
package wfr.com;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import unnamed.a;

import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

public class FlowJob extends Thread
{
	private static final Logger logger = Logger.getLogger(FlowJob.class);

	private FlowJobController jobController;
	private Job job;
	private WFRSystem system;
	private WFRData data;

	@Override
	public void interrupt()
	{
		super.interrupt();
		jobController.removeJob(job.getId());
	}

	public FlowJob(FlowJobController jobController, Job job)
	{
		super(jobController.getJobs(), job.getRuleName());
		this.jobController = jobController;
		this.job = job;
		system = jobController.getSystem();

		try
		{
			// If this fails, data stays null. The resulting exception in executeRule is then
			// caught and logged, and the null check skips the rollback.
			data = new WFRData(system);
		}
		catch (Exception e)
		{
			logger.error("SYSTEM",system.getCode(),e);
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			executeRule();
		}
		finally
		{
			// Removal happens even if executeRule throws.
			jobController.removeJob(job.getId());
		}
	}
	
	private void executeRule()
	{
		if (this.system.getJSManager().isJSRule(this.job.getRuleName()))
			return;

		try
		{

			WFRRuleClient wfrClient;
			// The writer wraps a CharArrayWriter that nothing reads, so anything the rule prints
			// is dropped.
			wfrClient = new WFRRuleClient(system, data, new PrintWriter(
					new CharArrayWriter()));
			WFRFormData formData=new WFRFormData();
				WFRRule rule = system.getRuleManager().getRuleClass(
						this.job.getRuleName(), wfrClient, data.connection(),
						formData, true);

			// Stays null when the job has no parameters.
			Variant[] parameters = null;
			if (this.job.getParameters() != null
					&& this.job.getParameters().size() > 0)
			{
				parameters = new Variant[job.getParameters().size()];
				for(int index = 0; index < job.getParameters().size(); index++)
				{
					parameters[index] = VariantPool.get(job.getParameters().get(index));
				}
			}
			
			data.connection().startTransactionIfNecessary();
			rule.execute(parameters);
			data.connection().commitTransaction();
		}
		catch (Exception e)
		{
			logger.error("SYSTEM",system.getCode(),a.a("") + this.job.getRuleName() + a.a(""),e);
			try
			{
				if(data  != null)
				{
					data.connection().rollbackTransaction();
				}
			}
			catch (Exception exp)
			{
				logger.error("SYSTEM",system.getCode(),a.a("") + this.job.getRuleName() + a.a(""),exp);
			}

		}
	}
}
