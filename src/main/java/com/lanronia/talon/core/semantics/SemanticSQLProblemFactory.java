package com.lanronia.talon.core.semantics;

import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.talon.core.framework.SQLProblem;

import java.text.MessageFormat;

public final class SemanticSQLProblemFactory {
    private SemanticSQLProblemFactory(){}

    /**
     * <p>Returns an error message given a table/view/synonym name that could not be
     * resolved</p>
     * @return The localized error message
     */
      private static String tableErrorMessage( String name ) {
        // A null name becomes empty text, so the placeholder shows nothing instead of "null".
        if( name == null ) {
          name = "";
        }
        return MessageFormat.format( Messages.TableNotResolved, new Object[] {name} );
      }

      /**
       * <p>Returns an error message given a column name that could not be resolved</p>
       * @return The localized error message
       */
      private static String columnErrorMessage( String name ) {
        if( name == null ) {
          name = "";
        }
        return MessageFormat.format( Messages.ColumnNotResolved, new Object[] {name} );
      }

      /**
       * <p>Returns an error message given a table/view/synonym name and context that
       * could not be resolved</p>
       * @return The localized error message
       */
      private static String tableErrorMessageWithContext( String name, String context ) {
        if( name == null ) {
          name = "";
        }
        if( context == null ) {
          context = "";
        }
        // The name fills placeholder {0} and the context fills {1}.
        return MessageFormat.format( Messages.TableNotResolvedInContext, new Object[] {name, context} );
      }

      /**
       * <p>Returns an error message given a column name and context that could
       * not be resolved</p>
       * @return The localized error message
       */
      private static String columnErrorMessageWithContext( String name, String context ) {
        if( name == null ) {
          name = "";
        }
        if( context == null ) {
          context = "";
        }
        return MessageFormat.format( Messages.ColumnNotResolvedInContext, new Object[] {name, context} );
      }

      /**
       * <p>Creates a table problem model</p>
       * @return The table error problem
       */
      static SQLProblem createTableSQLProblem( String name, String context, ISQLFragment fragment, EnumSeverityLevel severity, SQLProblem.EnumSQLSemanticProblemType tableSubType ) {
        SQLProblem p;
        String message = "";
        String messageInContext = "";
        // tableSubType must not be null. DBLINK gets a fixed message without the name, and
        // messageInContext stays empty.
        if( tableSubType.equals( SQLProblem.EnumSQLSemanticProblemType.DBLINK ) ) {
          message = Messages.StatementHasRemoteReferences;
        }
        else if( SQLProblem.EnumSQLSemanticProblemType.TABLE_AMBIGUITY.equals( tableSubType ) ) {
          // Only the name is formatted for ambiguity. The context is ignored and messageInContext
          // stays empty.
          message = MessageFormat.format( Messages.TableAmbiguity, name == null ? "" : name );
        }
        else {
          // All other subtypes get both the plain message and the in-context message.
          message = tableErrorMessage( name );
          messageInContext = tableErrorMessageWithContext( name, context );
        }
        // The problem's range is the fragment's SQL start and length, so fragment must not be
        // null.
        p = new SQLProblem( SQLProblem.EnumSQLProblemType.SEMANTIC, severity, message, messageInContext, fragment.getSQLStart(), fragment.getSQLLength() );
        p.setSubType( tableSubType );
        return p;
      }

      /**
       * <p>Creates a column problem model</p>
       * @return The column error problem model
       */
      static SQLProblem createColumnSQLProblem( String name, String context, ISQLFragment fragment, EnumSeverityLevel severity ) {
        SQLProblem p;
        String message = columnErrorMessage( name );
        String messageInContext = columnErrorMessageWithContext( name, context );
        p = new SQLProblem( SQLProblem.EnumSQLProblemType.SEMANTIC, severity, message, messageInContext, fragment.getSQLStart(), fragment.getSQLLength() );
        // Column problems always get the COLUMN subtype, whatever the caller's context.
        p.setSubType( SQLProblem.EnumSQLSemanticProblemType.COLUMN );
        return p;
      }


}
