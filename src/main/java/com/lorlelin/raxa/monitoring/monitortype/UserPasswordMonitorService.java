/*
 * Builds password-strength report rows for a monitor and hands them to the inherited saveAndSend
 * step. runMonitor reads the monitor's filter value as either "All" or a list of names and loads
 * the matching accounts through the injected DAO. Each account becomes a three-cell row: its name,
 * its highest classification or "Not classified", and the strongest password strength among its
 * links. getReportResults builds the same rows for accounts created in a time window, narrowed by
 * the same filter. Prototype scope gives each lookup of the bean its own instance.
 */
package com.lorlelin.raxa.monitoring.monitortype;

import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.model.schema.UserAccountLink.PasswordStrength;
import com.lorlelin.raxa.common.model.schema.dao.UserAccountDao;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.PasswordStrengthEvaluator;
import com.lorlelin.raxa.common.util.StringUtil;
import com.lorlelin.raxa.exception.ApplicationException;
import com.lorlelin.raxa.monitoring.MonitorService;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class UserPasswordMonitorService extends MonitorService
{
	private final static Logger logger = LoggingService.getLogger(UserPasswordMonitorService.class);
	/**
	 * Column titles for the header, in the same order as the three cells of each row that
	 * checkPasswordStrength builds.
	 */
	public final static String[] headerFields =
	{
		"User Name", "User Classification", "Password Category"
	};

	@Resource
	UserAccountDao userAccountDao;

	/**
	 * A TreeSet orders enum constants by declaration order and drops duplicates, so last() yields
	 * the constant declared last among the strengths present; an account with no links leaves the
	 * set empty and last() throws NoSuchElementException.
	 */
	private Object[] checkPasswordStrength(final UserAccount userAccount)
	{
		final SortedSet<PasswordStrength> sortedSetOfPasswordStrengths = new TreeSet<PasswordStrength>();

		for(final UserAccountLink userAccountLink : userAccount.getUserAccountLinks())
			sortedSetOfPasswordStrengths.add(userAccountLink.getPasswordStrength());

		final PasswordStrength greatestPasswordStrength = sortedSetOfPasswordStrengths.last();

		return new Object[]
		{
				userAccount.getName(), userAccount.getHighestClassification() == null ? "Not classified"
						: userAccount.getHighestClassification().getName(),
				greatestPasswordStrength.toString()
		};
	}

	private List<Object[]> convertToObjectArray(final List<UserAccount> matchingUsers)
	{
		final List<Object[]> delta = new ArrayList<Object[]>();

		for(final UserAccount userAccount : matchingUsers)
			delta.add(checkPasswordStrength(userAccount));

		return delta;
	}

	public PasswordStrength evaluatePasswordStrength(final String password)
	{
		return PasswordStrengthEvaluator.getPasswordStrength(password);
	}

	/**
	 * "All" is matched exactly and case-sensitively; any other value is split by
	 * StringUtil.stringToList and each name is looked up on its own, so a name listed twice yields
	 * two rows.
	 */
	private void gatherResultsByUserList(final String userNames, final List<Object[]> results)
	{
		if(userNames.equals("All"))
		{
			final List<UserAccount> allUserAccounts = userAccountDao.getAll();

			for(final UserAccount userAccount : allUserAccounts)
				results.add(checkPasswordStrength(userAccount));

			return;
		}

		final List<String> users = StringUtil.stringToList(userNames);

		for(final String userName : users)
		{
			final UserAccount userAccount = userAccountDao.getUserAccountByName(userName);
			results.add(checkPasswordStrength(userAccount));
		}
	}

	private String getPasswordCategory(final String password)
	{
		return evaluatePasswordStrength(password).name();
	}

	/**
	 * Takes to before from but passes them to the DAO as (from, to). With a filter other than All,
	 * only window accounts whose names appear in the parsed list are kept, so a listed name
	 * created outside the window adds no row.
	 */
	public List<Object[]> getReportResults(final RaxaMonitor raxaMonitor, final Timestamp to, final Timestamp from)
	{
		final List<UserAccount> results = new ArrayList<UserAccount>();

		final List<UserAccount> usersCreatedBetween = userAccountDao.findUsersCreatedBetween(from, to);

		if(!raxaMonitor.getFilterValue().equals("All"))
		{
			final List<String> userNameList = StringUtil.stringToList(raxaMonitor.getFilterValue());

			for(final UserAccount userAccount : usersCreatedBetween)
			{
				if(userNameList.contains(userAccount.getName()))
					results.add(userAccount);
			}
		}
		else
			results.addAll(usersCreatedBetween);

		return convertToObjectArray(results);
	}

	@Override
	protected void prepareHeader(final RaxaMonitor raxaMonitor, final StringBuilder header)
	{
		prepareHeaderFromDefaultFields(header, headerFields);
	}

	@Override
	public void runMonitor(final RaxaMonitor raxaMonitor) throws ApplicationException
	{
		final String userNames = raxaMonitor.getFilterValue();
		final StringBuilder header = new StringBuilder();
		final List<Object[]> results = new ArrayList<Object[]>();

		// Only the User filter type gathers rows; any other type reaches saveAndSend with an empty
		// list.
		switch(raxaMonitor.getFilterType())
		{
		case User:
			gatherResultsByUserList(userNames, results);
			break;
		default:
			break;
		}

		// Any failure while saving or sending is wrapped in ApplicationException, the only checked
		// exception this method declares.
		try
		{
			saveAndSend(raxaMonitor, results);
		}
		catch(final Exception e)
		{
			throw new ApplicationException(e);
		}
	}
}
