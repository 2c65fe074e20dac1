/*
 * Declares persistence operations for categories on top of GenericDao: save, update, delete,
 * lookup by id or name, listing all, and refresh.
 */
package com.lorlelin.raxa.discovery.model.dao;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.discovery.model.Category;

import java.util.List;

public interface CategoryDao extends GenericDao{
	public void save(Category category);
	
	public Category update(Category category);
	
	public void delete(Category category);
	
	public Category findById(Integer id);
	
	public List<Category> getAll();
	
	public Category findByName(String catName);

	public Category refresh(Category category);

	
}
