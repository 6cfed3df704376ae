// Stand-in for the evriro.gsqlparser library, which no registry serves: splits and parses sqltext with
// JSqlParser.
package evriro.gsqlparser;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.parser.ParseException;
import net.sf.jsqlparser.statement.Statement;

public class TGSqlParser {
    public String sqltext;
    public final List<TStatement> sqlstatements = new ArrayList<>();

    public TGSqlParser(EDbVendor vendor) {
    }

    /**
     * 0 when sqltext parses into one or more statements, else 1 (and no statements). A double quote
     * escaped with a backslash, as statements copied from JSON carry it, is read as a double quote.
     */
    public int parse() {
        sqlstatements.clear();
        try {
            for (Statement statement : CCJSqlParserUtil.newParser(sqltext.replace("\\\"", "\"")).Statements()) {
                sqlstatements.add(new TStatement(statement));
            }
        } catch (ParseException | RuntimeException e) {
            sqlstatements.clear();
        }
        return sqlstatements.isEmpty() ? 1 : 0;
    }

    public int getrawsqlstatements() {
        return parse();
    }

    public List<TStatement> getSqlstatements() {
        return sqlstatements;
    }
}
