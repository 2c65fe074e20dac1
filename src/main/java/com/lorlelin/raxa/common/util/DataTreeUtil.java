/*
 * Loads the children of a DataItemInstance through the DAO and logs them at fine level, so they
 * are fetched ahead of use; any other kind of parent is ignored.
 */
package com.lorlelin.raxa.common.util;

import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceDao;

import java.util.List;
import java.util.logging.Logger;

public class DataTreeUtil {
	private static final Logger logger = LoggingService.getLogger (DataTreeUtil.class);
	
	public static void preFetchAllChildren (final DataSourceDao dataSourceDao, final Object parent) {
		if (parent instanceof DataItemInstance) //hack - need better way for multiple types of parent
		{
			final List<DataItemInstance> ls = dataSourceDao.getChildren ((DataItemInstance)parent);
			logger.fine (ls.toString());
		}
		
	}
}
