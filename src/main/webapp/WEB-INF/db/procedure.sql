-- Database of the connection "proc" (db.properties) on MariaDB: the prices and the stored procedure
-- that the list L_PROC_PRICES calls (EXECUTE_STORED_PROC). Run by .ci/run; may be run again.
CREATE TABLE IF NOT EXISTS PRICE (
	ITEM_ID INT PRIMARY KEY,
	ITEM_NAME VARCHAR(50) NOT NULL,
	PRICE DECIMAL(10,2) NOT NULL
);
INSERT IGNORE INTO PRICE (ITEM_ID, ITEM_NAME, PRICE) VALUES (1, 'Apple', 1.20), (2, 'Banana', 0.80), (3, 'Cherry', 4.50);
-- raises the price of one item by 10%
CREATE OR REPLACE PROCEDURE RAISE_PRICE(IN P_ITEM_ID INT)
	UPDATE PRICE SET PRICE = ROUND(PRICE * 1.1, 2) WHERE ITEM_ID = P_ITEM_ID;
