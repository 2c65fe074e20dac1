package com.lorlelin.raxa.test;

import com.lorlelin.raxa.common.dao.GenericDao;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.AbstractDependencyInjectionSpringContextTests;

/**
 * Interactive test: it blocks reading queries from standard input until "quit" or end of input.
 */
public class MatrixQuery
        extends AbstractDependencyInjectionSpringContextTests {

    @Autowired
    private GenericDao genericDao;


    /*
     *
     * @see org.springframework.test.AbstractSingleSpringContextTests#getConfigLocations()
     */
    protected String[] getConfigLocations() {
        return new String[]{"classpath:/META-INF/shortApplicationContext.xml"};
    }

    public void testCreateDataSource() throws Exception {
        /** define a string to hold our data for future use */
        String CurLine = "";

        /** explain to the user what to do */
        System.out.println("Enter a line of text (type 'quit' to exit): ");

        /**
         * now we set up the objects needed to grab the information
         * from the command line
         */
        InputStreamReader converter = new InputStreamReader(System.in);
        BufferedReader in = new BufferedReader(converter);

        /**
         * we loop all the time until the user types the string quit
         * which you place in the quit string
         */
        while (!CurLine.equals("quit")) {
            CurLine = in.readLine();
            // end of input ends the session like "quit"
            if (CurLine == null)
                break;
            // "quit" is skipped here; the loop condition then ends the session.
            if (CurLine.equals("quit")) ;
            else {
                System.out.println("You typed: " + CurLine);
                try {

                    // Each line runs as a query with no parameters. A failure prints its message
                    // and the loop goes on.
                    List ls = genericDao.executeQuery(CurLine, new HashMap());
                    // Only the number of result rows is shown.
                    System.out.println("Result Size: " + ls.size());
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    /**
     * @return the genericDao
     */
    public GenericDao getGenericDao() {
        return genericDao;
    }

    /**
     * @param genericDao the genericDao to set
     */
    public void setGenericDao(GenericDao genericDao) {
        this.genericDao = genericDao;
    }
}
